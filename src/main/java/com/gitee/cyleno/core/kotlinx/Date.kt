package com.gitee.cyleno.core.kotlinx

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date

// Both in the system default time zone; a LocalDate at the start of its day.
fun date(v: LocalDate): Date = Date.from(v.atStartOfDay(ZoneId.systemDefault()).toInstant())
fun date(v: LocalDateTime): Date = Date.from(v.atZone(ZoneId.systemDefault()).toInstant())
