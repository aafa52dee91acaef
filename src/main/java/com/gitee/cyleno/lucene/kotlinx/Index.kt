/*
 * Extension helpers that add typed fields to a Lucene Document, each skipping null input (and the
 * string helpers also blank input) so that no field is added for a missing value. String values
 * become analyzed text, exact keyword or exact string fields. Enums, entities and operators are
 * reduced to a name or id and indexed as keywords. Dates become epoch-millisecond longs, and
 * numbers become point fields for range and exact queries.
 */
package com.gitee.cyleno.lucene.kotlinx

import com.gitee.cyleno.core.IEntity
import com.gitee.cyleno.core.IEntityLoggable
import com.gitee.cyleno.core.IOperator
import com.gitee.cyleno.core.kotlinx.date
import com.gitee.cyleno.lucene.Jlucene
import org.apache.lucene.document.Document
import org.apache.lucene.document.DoublePoint
import org.apache.lucene.document.Field
import org.apache.lucene.document.Field.Store.NO
import org.apache.lucene.document.IntPoint
import org.apache.lucene.document.KeywordField
import org.apache.lucene.document.LongPoint
import org.apache.lucene.document.NumericDocValuesField
import org.apache.lucene.document.StringField
import org.apache.lucene.document.TextField
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Date

///////////////////////////////////////////////////////////////////////////
// string field
///////////////////////////////////////////////////////////////////////////
fun Document.text(field: String, v: String?, store: Field.Store = NO) {
    // Blank strings are treated like null, so a whitespace-only value never adds an empty analyzed
    // field.
    if (v.isNullOrBlank()) return
    add(TextField(field, v, store))
}

fun Document.keyword(field: String, v: String?, store: Field.Store = NO) {
    if (v.isNullOrBlank()) return
    add(KeywordField(field, v, store))
}

/**
 * Enums are indexed by their constant name, so renaming a constant stops old documents from
 * matching it.
 */
fun Document.enum(field: String, e: Enum<*>?, store: Field.Store = NO) = keyword(field, e?.name, store)
fun Document.entity(field: String, v: IEntity?, store: Field.Store = NO) = keyword(field, v?.id, store)
fun Document.entity(field: String, v: IOperator?, store: Field.Store = NO) = keyword(field, v?.id, store)

/**
 * A null v adds nothing, since every helper called here returns early on null.
 */
fun Document.loggable(v: IEntityLoggable?) {
    entity(Jlucene.CREATOR, v?.creator)
    date(Jlucene.CREATE_DATE_TIME, v?.createDateTime)
    entity(Jlucene.MODIFIER, v?.modifier)
    date(Jlucene.MODIFY_DATE_TIME, v?.modifyDateTime)
}

///////////////////////////////////////////////////////////////////////////
// date field
///////////////////////////////////////////////////////////////////////////
fun Document.date(field: String, v: Date?) {
    if (v == null) return
    // The point field lets range queries match on the millisecond value.
    add(LongPoint(field, v.time))
    // The doc-values field under the same name lets searches sort on it.
    add(NumericDocValuesField(field, v.time))
}

/**
 * The value is converted with the imported date helper before being indexed, and a null value adds
 * no field.
 */
fun Document.date(field: String, v: LocalDate?) = date(field, v?.let { date(it) })
fun Document.date(field: String, v: LocalDateTime?) = date(field, v?.let { date(it) })

///////////////////////////////////////////////////////////////////////////
// number field
///////////////////////////////////////////////////////////////////////////
fun Document.boolean(field: String, b: Boolean) {
    // Booleans are indexed as the ints 1 or 0, so a query for true must match IntPoint value 1.
    int(field, if (b) 1 else 0)
}

/**
 * Only a point is added, so the value is neither stored nor sortable.
 */
fun Document.int(field: String, i: Int?) {
    if (i == null) return
    add(IntPoint(field, i))
}

fun Document.long(field: String, l: Long?) {
    if (l == null) return
    add(LongPoint(field, l))
}

fun Document.double(field: String, d: Double?) {
    if (d == null) return
    add(DoublePoint(field, d))
}

/**
 * Unlike keyword, this adds no doc values and only indexes the exact untokenized term.
 */
fun Document.string(field: String, v: String?, store: Field.Store = NO) {
    if (v.isNullOrBlank()) return
    add(StringField(field, v, store))
}
