package com.gitee.cyleno.core.kotlinx

import java.nio.file.Path
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The path named by the system property key, else by the environment variable key, else default.
 * Setting it sets the system property.
 */
class IxtfEnvPath(private val key: String, private val default: String) : ReadWriteProperty<Any?, Path> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Path =
        Path.of(System.getProperty(key) ?: System.getenv(key) ?: default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Path) {
        System.setProperty(key, value.toString())
    }
}
