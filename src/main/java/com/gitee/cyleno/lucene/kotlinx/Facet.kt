/*
 * Adds facet values to a Lucene Document and skips null or blank values, because FacetField
 * rejects empty labels. The entity, operator and enum overloads first add the value through the
 * entity or enum helper with the given store, then facet on its id or name.
 */
package com.gitee.cyleno.lucene.kotlinx

import com.gitee.cyleno.core.IEntity
import com.gitee.cyleno.core.IOperator
import org.apache.lucene.document.Document
import org.apache.lucene.document.Field
import org.apache.lucene.facet.FacetField

fun Document.facet(field: String, v: String?) {
    if (!v.isNullOrBlank()) {
        add(FacetField(field, v))
    }
}

fun Document.facet(field: String, path: Sequence<String>?) {
    val list =
        path?.filter { it.isNotBlank() }?.toList()
    // Example: a path of "a", " ", "b" gives the facet path a/b, and an all-blank path adds no
    // field.
    if (!list.isNullOrEmpty()) {
        add(FacetField(field, *list.toTypedArray()))
    }
}

fun Document.facet(field: String, vararg path: String?) {
    facet(field, path.asSequence().filterNotNull())
}

fun Document.facet(field: String, v: IEntity?, store: Field.Store = Field.Store.NO) {
    entity(field, v, store)
    facet(field, v?.id)
}

fun Document.facet(field: String, v: IOperator?, store: Field.Store = Field.Store.NO) {
    entity(field, v, store)
    facet(field, v?.id)
}

fun Document.facet(field: String, e: Enum<*>?, store: Field.Store = Field.Store.NO) {
    enum(field, e, store)
    facet(field, e?.name)
}
