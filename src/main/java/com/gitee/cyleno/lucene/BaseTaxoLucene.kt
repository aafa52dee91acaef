package com.gitee.cyleno.lucene

import org.apache.lucene.facet.FacetsConfig
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyReader
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter
import org.apache.lucene.store.FSDirectory
import org.apache.lucene.util.IOUtils

abstract class BaseTaxoLucene<T> : BaseLucene<T>() {
    protected abstract val facetsConfig: FacetsConfig

    protected open val taxoWriter: DirectoryTaxonomyWriter by lazy {
        // The taxonomy is kept in a sibling directory, for example "Order_Taxonomy" next to
        // "Order".
        val taxoPath = Jlucene.LUCENE_PATH.resolve("${entityClass.simpleName}_Taxonomy")
        DirectoryTaxonomyWriter(FSDirectory.open(taxoPath))
    }

    override fun close() {
        // The taxonomy goes first, as in commit. IOUtils.close attempts every writer even if an
        // earlier one fails, then rethrows the first failure.
        IOUtils.close(taxoWriter, indexWriter)
    }

    override fun commit(): Long {
        // Commits the taxonomy before the index, so the committed index never refers to facet
        // ordinals that the committed taxonomy lacks. The returned sequence number is the index
        // writer's.
        taxoWriter.commit()
        return indexWriter.commit()
    }

    fun taxoReader(): DirectoryTaxonomyReader = DirectoryTaxonomyReader(taxoWriter)
}
