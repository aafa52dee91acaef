/*
 * Identifies one entity by class name and id, both non-blank.
 */
package com.gitee.cyleno.lucene.command

import jakarta.validation.constraints.NotBlank

data class LuceneOneCommand(
    @field:NotBlank val className: String,
    @field:NotBlank val id: String
)
