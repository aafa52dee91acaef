package com.gitee.cyleno.lucene.command

import jakarta.validation.constraints.NotBlank

/**
 * Indexes every entity of one class. The className must be non-blank when validated.
 */
data class LuceneAllCommand(
    @field:NotBlank val className: String
)
