/*
 * A page of hits with offset, size and total count.
 */
package com.gitee.cyleno.core

data class PageQueryResult<T>(
    val first: Int,
    val pageSize: Int,
    val total: Long,
    val items: Collection<T>
)
