/*
 * Provides a per-entity Lucene index. Each subclass gets its own directory under
 * Jlucene.LUCENE_PATH, named after its generic entity type, with a lazily opened IndexWriter on
 * it. Readers and searchers are opened from that writer. Subclasses implement index, delete
 * removes documents by the ID term, and commit and close act on the writer.
 */
package com.gitee.cyleno.lucene

import com.gitee.cyleno.lucene.command.LuceneAllCommand
import com.gitee.cyleno.lucene.command.LuceneOneCommand
import java.io.Closeable
import java.lang.reflect.ParameterizedType
import org.apache.lucene.index.DirectoryReader
import org.apache.lucene.index.IndexReader
import org.apache.lucene.index.IndexWriter
import org.apache.lucene.index.IndexWriterConfig
import org.apache.lucene.index.Term
import org.apache.lucene.search.IndexSearcher
import org.apache.lucene.store.FSDirectory
import org.apache.lucene.util.IOUtils
import org.lionsoul.jcseg.analyzer.JcsegAnalyzer

abstract class BaseLucene<T> : Closeable {
    protected open fun getAnalyzer(): JcsegAnalyzer = Jlucene.ANALYZER

    // Entity type taken from the concrete subclass's generic superclass
    protected val entityClass: Class<T> by lazy {
        (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>
    }

    protected open val indexWriter: IndexWriter by lazy {
        // Example: an entity class named Order gives the directory LUCENE_PATH/Order.
        val path = Jlucene.LUCENE_PATH.resolve(entityClass.simpleName)
        IndexWriter(
            FSDirectory.open(path),
            IndexWriterConfig(getAnalyzer())
        )
    }

    override fun close() = IOUtils.close(indexWriter)

    open fun commit() = indexWriter.commit()

    /**
     * Returns the writer's sequence number; the delete lasts only after commit.
     */
    open suspend fun delete(command: LuceneOneCommand): Long =
        indexWriter.deleteDocuments(Term(Jlucene.ID, command.id))

    /**
     * Each call opens a new reader that also sees uncommitted changes, and the caller must close
     * it.
     */
    fun indexReader(): IndexReader = DirectoryReader.open(indexWriter)

    fun indexSearcher(): IndexSearcher = IndexSearcher(indexReader())

    abstract suspend fun index(command: LuceneOneCommand): Long

    abstract suspend fun index(command: LuceneAllCommand)
}
