package com.veldetro.myq.model

/**
 * Plain class, so equality is by identity, not by field values.
 */
class CodeInfo(val code: String, val firstValue: Int, val secondValue: Int)
