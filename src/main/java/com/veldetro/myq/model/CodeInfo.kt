/*
 * Keeps a code string; titleId and descriptionId are exposed as firstValue and secondValue.
 */
package com.veldetro.myq.model

class CodeInfo(val code: String, titleId: Int, descriptionId: Int) {
    val firstValue: Int = titleId
    val secondValue: Int = descriptionId
}
