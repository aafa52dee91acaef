/*
 * Sample caller code for the Lucene wrappers: a user, an audited article entity, an ArticleLucene
 * that turns one article into a document with text, facet, number, date and audit fields, four
 * sample articles keyed by id and a newest-first sort. main walks through indexing, committing,
 * searching, counting facets and deleting. The tests reuse these fixtures.
 */
package com.gitee.cyleno.lucene.example

import com.gitee.cyleno.core.IEntityLoggable
import com.gitee.cyleno.core.IOperator
import com.gitee.cyleno.lucene.BaseTaxoLucene
import com.gitee.cyleno.lucene.Jlucene
import com.gitee.cyleno.lucene.command.LuceneAllCommand
import com.gitee.cyleno.lucene.command.LuceneOneCommand
import com.gitee.cyleno.lucene.kotlinx.date
import com.gitee.cyleno.lucene.kotlinx.facet
import com.gitee.cyleno.lucene.kotlinx.int
import com.gitee.cyleno.lucene.kotlinx.loggable
import com.gitee.cyleno.lucene.kotlinx.result
import com.gitee.cyleno.lucene.kotlinx.text
import java.time.LocalDate
import java.time.LocalDateTime
import org.apache.lucene.facet.FacetsConfig
import org.apache.lucene.facet.taxonomy.FastTaxonomyFacetCounts
import org.apache.lucene.index.Term
import org.apache.lucene.search.Sort
import org.apache.lucene.search.SortField
import org.apache.lucene.search.TermQuery

// The caller's part: an entity type, its operator and its index.
data class User(override val id: String) : IOperator

enum class Status { DRAFT, PUBLISHED }

/**
 * Defaults give creator u1 and a creation time of the published day at 9:00.
 */
data class Article(
    override val id: String,
    val title: String,
    val status: Status,
    val category: List<String>,
    val views: Int,
    val published: LocalDate,
    override val creator: IOperator? = User("u1"),
    override val createDateTime: LocalDateTime? = published.atTime(9, 0),
    override val modifier: IOperator? = null,
    override val modifyDateTime: LocalDateTime? = null
) : IEntityLoggable

class ArticleLucene(private val articles: Map<String, Article>) : BaseTaxoLucene<Article>() {
    /**
     * Hierarchical, so a category list becomes one path and counts can be asked under a parent.
     */
    override val facetsConfig = FacetsConfig().apply { setHierarchical("category", true) }

    override suspend fun index(command: LuceneOneCommand): Long {
        // Throws NoSuchElementException for an unknown id.
        val a = articles.getValue(command.id)
        val doc = Jlucene.doc(a).apply {
            text("title", a.title)
            facet("status", a.status)
            facet("category", a.category.asSequence())
            facet("author", a.creator)
            int("views", a.views)
            date("published", a.published)
            loggable(a)
        }
        // build resolves the facet fields through taxoWriter before the document replaces any
        // earlier one with this id.
        return indexWriter.updateDocument(Term(Jlucene.ID, a.id), facetsConfig.build(taxoWriter, doc))
    }

    override suspend fun index(command: LuceneAllCommand) {
        articles.keys.forEach { index(LuceneOneCommand(command.className, it)) }
    }

    /**
     * Reads through a fresh index reader and taxonomy reader, closing both, and returns the top
     * ten children of dim at path.
     */
    fun counts(dim: String, vararg path: String) = indexReader().use { reader ->
        taxoReader().use {
            FastTaxonomyFacetCounts(FacetsConfig.DEFAULT_INDEX_FIELD_NAME, reader, it, facetsConfig)
                .getTopChildren(10, dim, *path)
        }
    }
}

/**
 * Needs the date helper to add a long sort value under published.
 */
val BY_DATE = Sort(SortField("published", SortField.Type.LONG, true))

/**
 * a2's category holds a blank element between its two levels.
 */
val ARTICLES = listOf(
    Article("a1", "北京大学图书馆开放日", Status.PUBLISHED, listOf("教育", "大学"), 120, LocalDate.of(2026, 3, 1)),
    Article("a2", "城市图书馆新馆落成", Status.PUBLISHED, listOf("文化", " ", "场馆"), 80, LocalDate.of(2026, 5, 9)),
    Article("a3", "图书馆借阅规则调整", Status.DRAFT, listOf("教育"), 15, LocalDate.of(2026, 4, 20)),
    Article("a4", "春季马拉松报名开始", Status.PUBLISHED, listOf("体育"), 300, LocalDate.of(2026, 2, 14), User("u2"))
).associateBy { it.id }

suspend fun main() {
    ArticleLucene(ARTICLES).use { lucene ->
        lucene.index(LuceneAllCommand(Article::class.java.name))
        // Committed before counts reads the taxonomy.
        lucene.commit()
        val query = TermQuery(Term("title", "图书馆"))
        println("search 图书馆: ${query.result(lucene.indexSearcher(), 0, 10, BY_DATE)}")
        println("status counts: ${lucene.counts("status")}")
        lucene.delete(LuceneOneCommand(Article::class.java.name, "a2"))
        // The delete is not committed, yet a2 should be missing here.
        println("after deleting a2: ${query.result(lucene.indexSearcher(), 0, 10, BY_DATE)}")
    }
}
