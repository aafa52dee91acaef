/*
 * Exercises the Lucene wrappers against indexes under a fresh temporary root that setRoot installs
 * before each test, so tests never share data. Most tests use indexed(), which indexes all four
 * articles without committing; tests that read the taxonomy or reopen the index commit first.
 * NoteLucene checks the field helpers and FailingTaxoLucene the commit order.
 */
package com.gitee.cyleno.lucene

import com.gitee.cyleno.core.IEntity
import com.gitee.cyleno.core.kotlinx.date
import com.gitee.cyleno.lucene.command.LuceneAllCommand
import com.gitee.cyleno.lucene.command.LuceneOneCommand
import com.gitee.cyleno.lucene.example.ARTICLES
import com.gitee.cyleno.lucene.example.Article
import com.gitee.cyleno.lucene.example.ArticleLucene
import com.gitee.cyleno.lucene.example.BY_DATE
import com.gitee.cyleno.lucene.example.Status
import com.gitee.cyleno.lucene.example.User
import com.gitee.cyleno.lucene.kotlinx.*
import jakarta.validation.Validation
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.apache.lucene.document.Document
import org.apache.lucene.document.DoublePoint
import org.apache.lucene.document.IntPoint
import org.apache.lucene.document.LongPoint
import org.apache.lucene.facet.FacetsConfig
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter
import org.apache.lucene.index.DirectoryReader
import org.apache.lucene.index.Term
import org.apache.lucene.search.BooleanClause.Occur
import org.apache.lucene.search.BooleanQuery
import org.apache.lucene.search.MatchAllDocsQuery
import org.apache.lucene.search.Query
import org.apache.lucene.search.Sort
import org.apache.lucene.search.SortField
import org.apache.lucene.search.TermQuery
import org.apache.lucene.store.FSDirectory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

// A plain BaseLucene subclass whose documents each test fills itself.
class Note(override val id: String, val fill: Document.() -> Unit) : IEntity

/**
 * Each document starts from Jlucene.doc(n), then runs the note's fill block, so a test sets every
 * extra field.
 */
class NoteLucene(private val notes: List<Note>) : BaseLucene<Note>() {
    override suspend fun index(command: LuceneOneCommand): Long {
        val n = notes.first { it.id == command.id }
        // Updating by the ID term replaces any earlier document with that id.
        return indexWriter.updateDocument(Term(Jlucene.ID, n.id), Jlucene.doc(n).apply(n.fill))
    }

    /**
     * Reuses the one-id path for each note, in list order.
     */
    override suspend fun index(command: LuceneAllCommand) =
        notes.forEach { index(LuceneOneCommand(command.className, it.id)) }
}

// Its taxonomy fails to commit, as when the process stops between the two commits.
class FailingTaxoLucene : BaseTaxoLucene<Article>() {
    override val facetsConfig = FacetsConfig()
    /**
     * Resolved from LUCENE_PATH at construction, so it must be built after setRoot; its commit
     * always fails.
     */
    override val taxoWriter = object : DirectoryTaxonomyWriter(FSDirectory.open(Jlucene.LUCENE_PATH.resolve("Article_Taxonomy"))) {
        override fun commit(): Long = throw IOException("disk full")
    }

    override suspend fun index(command: LuceneOneCommand) = 0L

    override suspend fun index(command: LuceneAllCommand) = Unit
}

class LuceneTest {
    @TempDir
    lateinit var root: Path

    private val all = LuceneAllCommand(Article::class.java.name)
    /**
     * The word occurs in the titles of a1, a2 and a3, not a4.
     */
    private val title = TermQuery(Term("title", "图书馆"))

    @BeforeEach
    fun setRoot() {
        Jlucene.LUCENE_PATH = root
    }

    /**
     * Nothing is committed here.
     */
    private fun indexed(): ArticleLucene = ArticleLucene(ARTICLES).apply { runBlocking { index(all) } }

    /**
     * Ten hits cover all four articles; the set ignores order.
     */
    private fun ArticleLucene.ids(q: Query) = q.ids(indexSearcher(), 0, 10).toSet()

    @Test
    fun `Chinese text is found by a word it holds, in an index named by the entity`() = indexed().use {
        assertEquals(setOf("a1", "a2", "a3"), it.ids(title))
        assertEquals(setOf<String>(), it.ids(TermQuery(Term("title", "医院"))))
        assertTrue(Files.isDirectory(root.resolve("Article")))
    }

    @Test
    fun `field helpers index what queries and sorts match`() = runBlocking {
        // In when, full holds the start of this day, other the next midnight and third four hours
        // five minutes later.
        val day = LocalDate.of(2026, 1, 2)
        val time = LocalDateTime.of(2026, 1, 3, 4, 5)
        val full = Note("full") {
            keyword("k", "Key A"); string("s", "S1"); enum("e", Status.DRAFT); entity("u", User("u9"))
            loggable(ARTICLES.getValue("a1"))
            int("i", 7); long("l", 8L); double("d", 1.5); boolean("b", true)
            // The Date, LocalDate and LocalDateTime overloads must all store the same epoch
            // milliseconds as kotlinx date.
            date("when", date(day))
        }
        val other = Note("other") { boolean("b", false); date("when", day.plusDays(1)) }
        val third = Note("third") { date("when", time) }
        NoteLucene(listOf(full, other, third)).use { lucene ->
            lucene.index(all)
            // Taken before any commit, so uncommitted documents must be searchable.
            val searcher = lucene.indexSearcher()
            fun ids(q: Query, sort: Sort? = null) = q.ids(searcher, 0, 10, sort).toList()
            // a1 was created on its published day at 9:00; each query must find only full, and its
            // text names any query that misses.
            listOf(
                TermQuery(Term("k", "Key A")), TermQuery(Term("s", "S1")), TermQuery(Term("e", "DRAFT")),
                TermQuery(Term("u", "u9")), TermQuery(Term(Jlucene.CREATOR, "u1")),
                LongPoint.newExactQuery(Jlucene.CREATE_DATE_TIME, date(LocalDateTime.of(2026, 3, 1, 9, 0)).time),
                IntPoint.newExactQuery("i", 7), LongPoint.newExactQuery("l", 8), DoublePoint.newExactQuery("d", 1.5),
                IntPoint.newExactQuery("b", 1)
            ).forEach { assertEquals(listOf("full"), ids(it), it.toString()) }
            assertEquals(listOf("other"), ids(IntPoint.newExactQuery("b", 0)))
            // Inclusive ends, from full's value to third's, match all three notes.
            val range = LongPoint.newRangeQuery("when", date(day).time, date(time).time)
            // Descending gives third, other, full, so the date helper must also add a long sort
            // value under when.
            assertEquals(listOf("third", "other", "full"), ids(range, Sort(SortField("when", SortField.Type.LONG, true))))
            // Shows the LocalDate overload stores the start of the day in the system zone.
            assertEquals(listOf("other"), ids(LongPoint.newExactQuery("when", date(day.plusDays(1)).time)))
        }
        // Null, blank or empty input must add no field.
        val empty = Document().apply {
            text("t", " "); keyword("k", null); string("s", ""); enum("e", null); entity("u", null as User?)
            loggable(null); int("i", null); long("l", null); double("d", null); date("when", null as Date?)
            facet("f", " "); facet("f", " ", null); facet("f", null as Status?)
        }
        assertEquals(listOf<Any>(), empty.fields)
    }

    @Test
    fun `facet counts per label come from the taxonomy`() = indexed().use {
        // Counts read the taxonomy through a reader, so commit first.
        it.commit()
        fun counts(dim: String, vararg path: String) = it.counts(dim, *path).labelValues.associate { v -> v.label to v.value }
        // a3 is the only draft; a4 alone names creator u2.
        assertEquals(mapOf("PUBLISHED" to 3, "DRAFT" to 1), counts("status"))
        assertEquals(mapOf("u1" to 3, "u2" to 1), counts("author"))
        // a2's category path has a blank middle element that must be skipped.
        assertEquals(mapOf("场馆" to 1), counts("category", "文化"))
        assertTrue(Files.isDirectory(root.resolve("Article_Taxonomy")))
    }

    @Test
    fun `the index is not committed ahead of a taxonomy that fails to commit`() {
        // After the taxonomy commit fails no index commit may exist, so the taxonomy is committed
        // first.
        assertThrows<IOException> { FailingTaxoLucene().commit() }
        assertFalse(DirectoryReader.indexExists(FSDirectory.open(root.resolve("Article"))))
    }

    @Test
    fun `a deleted document stays gone after commit, close and reopen`() = runBlocking {
        indexed().use {
            it.commit()
            it.delete(LuceneOneCommand(all.className, "a2"))
            // Visible before commit.
            assertEquals(setOf("a1", "a3"), it.ids(title))
            it.commit()
        }
        // A new instance reopens the committed index without indexing: a2 stays gone.
        ArticleLucene(ARTICLES).use { assertEquals(setOf("a1", "a3", "a4"), it.ids(MatchAllDocsQuery())) }
    }

    @Test
    fun `paged search gives the total and the page in sort order`() = indexed().use {
        val searcher = it.indexSearcher()
        // Newest first the hits run a2, a3, a1; offset 1, size 1 yields a3, while total counts all
        // three.
        val page = BooleanQuery.Builder().add(title, Occur.MUST).result(searcher, 1, 1, BY_DATE)
        assertEquals(3L to listOf("a3"), page.total to page.items.toList())
        val none = TermQuery(Term("title", "医院")).result(searcher, 0, 10)
        assertEquals(0L to listOf<String>(), none.total to none.items.toList())
    }

    @Test
    fun `commands need a non-blank class name and id`() {
        val validator = Validation.buildDefaultValidatorFactory().validator
        // Blank class name and empty id give one violation each.
        assertEquals(2, validator.validate(LuceneOneCommand(" ", "")).size)
        assertEquals(1, validator.validate(LuceneAllCommand("")).size)
        assertTrue(validator.validate(LuceneOneCommand("Article", "a1")).isEmpty())
        assertTrue(validator.validate(all).isEmpty())
    }

    @Test
    fun `the index root follows the lucene root property`() {
        // The property wins; once cleared, the root falls back to the environment variable, else
        // lucene, checked only when that variable is unset.
        System.setProperty("lucene.root", "/tmp/elsewhere")
        assertEquals(Path.of("/tmp/elsewhere"), Jlucene.LUCENE_PATH)
        System.clearProperty("lucene.root")
        if (System.getenv("lucene.root") == null) assertEquals(Path.of("lucene"), Jlucene.LUCENE_PATH)
    }
}
