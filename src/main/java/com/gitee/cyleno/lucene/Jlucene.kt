/*
 * Holds shared index settings: the root path read through IxtfEnvPath, one Jcseg analyzer built on
 * first use, common field names, and a document factory that starts each document with its entity
 * id.
 */
package com.gitee.cyleno.lucene

import com.gitee.cyleno.core.IEntity
import com.gitee.cyleno.core.kotlinx.IxtfEnvPath
import com.gitee.cyleno.lucene.kotlinx.keyword
import java.nio.file.Path
import org.apache.lucene.document.Document
import org.apache.lucene.document.Field
import org.lionsoul.jcseg.ISegment
import org.lionsoul.jcseg.analyzer.JcsegAnalyzer
import org.lionsoul.jcseg.dic.DictionaryFactory
import org.lionsoul.jcseg.segmenter.SegmenterConfig

object Jlucene {
    var LUCENE_PATH: Path by IxtfEnvPath("lucene.root", "lucene")

    val ANALYZER: JcsegAnalyzer by lazy {
        SegmenterConfig(true).let {
            val dic = DictionaryFactory.createSingletonDictionary(it)
            JcsegAnalyzer(ISegment.MOST, it, dic)
        }
    }

    const val ID = "id"
    const val CREATOR = "creator"
    const val CREATE_DATE_TIME = "createDateTime"
    const val MODIFIER = "modifier"
    const val MODIFY_DATE_TIME = "modifyDateTime"

    const val NULL = "_NULL_"

    /**
     * The id is stored, so hits can return it, and BaseLucene.delete matches documents by a Term
     * on this same field.
     */
    fun doc(id: String) = Document().apply {
        keyword(ID, id, Field.Store.YES)
    }

    fun doc(entity: IEntity) = doc(entity.id)
}
