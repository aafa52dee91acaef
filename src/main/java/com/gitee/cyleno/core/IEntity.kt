package com.gitee.cyleno.core

import java.time.LocalDateTime

interface IEntity {
    val id: String
}

/**
 * The user who creates or modifies an entity.
 */
interface IOperator {
    val id: String
}

interface IEntityLoggable : IEntity {
    val creator: IOperator?
    val createDateTime: LocalDateTime?
    val modifier: IOperator?
    val modifyDateTime: LocalDateTime?
}
