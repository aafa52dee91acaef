/*
 * Helpers that run a Lucene query and return one page of document ids. result first counts all
 * hits and, only when there are any, calls ids. ids fetches the top hits up to the end of the page
 * and keeps the page's part.
 */
package com.gitee.cyleno.lucene.kotlinx

import com.gitee.cyleno.core.PageQueryResult
import com.gitee.cyleno.lucene.Jlucene
import org.apache.lucene.search.BooleanQuery
import org.apache.lucene.search.IndexSearcher
import org.apache.lucene.search.Query
import org.apache.lucene.search.Sort
import org.apache.lucene.search.TotalHitCountCollector

fun Query.count(searcher: IndexSearcher): Int {
    val collector = TotalHitCountCollector()
    searcher.search(this, collector)
    return collector.totalHits
}

fun Query.ids(searcher: IndexSearcher, first: Int, pageSize: Int, sort: Sort? = null): Collection<String> {
    // Lucene has no offset, so the top first+pageSize hits are fetched, e.g. first=20, pageSize=10
    // fetches 30.
    val hits =
        if (sort == null) searcher.search(this, first + pageSize)
        else searcher.search(this, first + pageSize, sort)
    val storedFields = searcher.storedFields()
    return hits.scoreDocs
        .drop(first)
        .map { storedFields.document(it.doc)[Jlucene.ID] }
}

fun Query.result(searcher: IndexSearcher, first: Int, pageSize: Int, sort: Sort? = null): PageQueryResult<String> {
    val total = count(searcher).toLong()
    // A zero count returns an empty page without running the second, scored search.
    if (total < 1) return PageQueryResult(first, pageSize, total, emptyList())
    return PageQueryResult(first, pageSize, total, ids(searcher, first, pageSize, sort))
}

fun BooleanQuery.Builder.result(
    searcher: IndexSearcher,
    first: Int,
    pageSize: Int,
    sort: Sort? = null
): PageQueryResult<String> {
    return build().result(searcher, first, pageSize, sort)
}
