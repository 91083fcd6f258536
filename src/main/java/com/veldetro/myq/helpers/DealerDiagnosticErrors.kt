/*
 * Holds a fixed table that maps dealer diagnostic codes, strings of the form "group-number", to
 * the string resource IDs for a title and a description. The table is built once, when the
 * companion object is first used. Two lookups read it, both scanning in order and comparing codes
 * by exact string equality. findByCode returns the matching entry for display, and containsCode
 * only answers whether a code is known. The two stay consistent as long as they share the same
 * predicate.
 */
package com.veldetro.myq.helpers

import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.model.CodeInfo

/**
 * All access goes through the companion, so callers use DealerDiagnosticErrors.findByCode or
 * containsCode without creating an instance.
 */
class DealerDiagnosticErrors {
    companion object DiagnosticErrorLookup {
        /**
         * Holds 22 entries for 21 distinct codes. Codes that are not listed, such as 1-4, 3-4 or
         * any group-5 code other than 5-5, are unknown to both lookups. The codes 2-1 through 2-5
         * all point to the same shared 2_x title and description. 3-3 uses the 3-1 title with its
         * own description. Entry order only matters for a repeated code, because the first match
         * wins.
         */
        private val errorCodes = listOf(
            CodeInfo(
                code = "1-1",
                titleId = R.string.dealer_diagnostic_error_subtitle_1_1,
                descriptionId = R.string.dealer_diagnostic_error_description_1_1
            ),
            CodeInfo(
                code = "1-2",
                titleId = R.string.dealer_diagnostic_error_subtitle_1_2,
                descriptionId = R.string.dealer_diagnostic_error_description_1_2
            ),
            CodeInfo(
                code = "1-3",
                titleId = R.string.dealer_diagnostic_error_subtitle_1_3,
                descriptionId = R.string.dealer_diagnostic_error_description_1_3
            ),
            CodeInfo(
                code = "1-5",
                titleId = R.string.dealer_diagnostic_error_subtitle_1_5,
                descriptionId = R.string.dealer_diagnostic_error_description_1_5
            ),
            CodeInfo(
                code = "1-6",
                titleId = R.string.dealer_diagnostic_error_subtitle_1_6,
                descriptionId = R.string.dealer_diagnostic_error_description_1_6
            ),

            // 2-1 is listed twice
            CodeInfo(
                code = "2-1",
                titleId = R.string.dealer_diagnostic_error_subtitle_2_x,
                descriptionId = R.string.dealer_diagnostic_error_description_2_x
            ),
            CodeInfo(
                code = "2-1",
                titleId = R.string.dealer_diagnostic_error_subtitle_2_x,
                descriptionId = R.string.dealer_diagnostic_error_description_2_x
            ),
            CodeInfo(
                code = "2-2",
                titleId = R.string.dealer_diagnostic_error_subtitle_2_x,
                descriptionId = R.string.dealer_diagnostic_error_description_2_x
            ),
            CodeInfo(
                code = "2-3",
                titleId = R.string.dealer_diagnostic_error_subtitle_2_x,
                descriptionId = R.string.dealer_diagnostic_error_description_2_x
            ),
            CodeInfo(
                code = "2-4",
                titleId = R.string.dealer_diagnostic_error_subtitle_2_x,
                descriptionId = R.string.dealer_diagnostic_error_description_2_x
            ),
            CodeInfo(
                code = "2-5",
                titleId = R.string.dealer_diagnostic_error_subtitle_2_x,
                descriptionId = R.string.dealer_diagnostic_error_description_2_x
            ),
            CodeInfo(
                code = "3-1",
                titleId = R.string.dealer_diagnostic_error_subtitle_3_1,
                descriptionId = R.string.dealer_diagnostic_error_description_3_1
            ),
            CodeInfo(
                code = "3-2",
                titleId = R.string.dealer_diagnostic_error_subtitle_3_2,
                descriptionId = R.string.dealer_diagnostic_error_description_3_2
            ),
            CodeInfo(
                code = "3-3",
                titleId = R.string.dealer_diagnostic_error_subtitle_3_1,
                descriptionId = R.string.dealer_diagnostic_error_description_3_3
            ),
            CodeInfo(
                code = "3-5",
                titleId = R.string.dealer_diagnostic_error_subtitle_3_5,
                descriptionId = R.string.dealer_diagnostic_error_description_3_5
            ),
            CodeInfo(
                code = "4-1",
                titleId = R.string.dealer_diagnostic_error_subtitle_4_1,
                descriptionId = R.string.dealer_diagnostic_error_description_4_1
            ),
            CodeInfo(
                code = "4-2",
                titleId = R.string.dealer_diagnostic_error_subtitle_4_2,
                descriptionId = R.string.dealer_diagnostic_error_description_4_2
            ),
            CodeInfo(
                code = "4-3",
                titleId = R.string.dealer_diagnostic_error_subtitle_4_3,
                descriptionId = R.string.dealer_diagnostic_error_description_4_3
            ),
            CodeInfo(
                code = "4-4",
                titleId = R.string.dealer_diagnostic_error_subtitle_4_4,
                descriptionId = R.string.dealer_diagnostic_error_description_4_4
            ),
            CodeInfo(
                code = "4-5",
                titleId = R.string.dealer_diagnostic_error_subtitle_4_5,
                descriptionId = R.string.dealer_diagnostic_error_description_4_5
            ),
            CodeInfo(
                code = "4-6",
                titleId = R.string.dealer_diagnostic_error_subtitle_4_6,
                descriptionId = R.string.dealer_diagnostic_error_description_4_6
            ),
            CodeInfo(
                code = "5-5",
                titleId = R.string.dealer_diagnostic_error_subtitle_5_5,
                descriptionId = R.string.dealer_diagnostic_error_description_5_5
            )
        )

        /**
         * Scans the list and returns the first entry whose code equals the input exactly, or null
         * when none does. Matching is sensitive to case and whitespace, so " 1-1" or "1-01" find
         * nothing. For 2-1 the first of its two identical entries is returned, so the repeat does
         * not change the result.
         */
        fun findByCode(code: String): CodeInfo? {
            return errorCodes.find { it.code == code }
        }

        /**
         * Returns true exactly when findByCode would return an entry for the same input: "4-6"
         * gives true, "4-7" gives false. The scan stops at the first match.
         */
        fun containsCode(code: String): Boolean {
            return errorCodes.any { it.code == code }
        }
    }
}
