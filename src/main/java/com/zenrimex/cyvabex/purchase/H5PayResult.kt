/*
 * Carries a web payment outcome; only result is required.
 */
package com.zenrimex.cyvabex.purchase

// {"result": "ok/cancel/fail", "error": "errMsg", "productId": "", "orderId": "", "token": ""}
class H5PayResult @JvmOverloads constructor(
    val result: String,
    val error: String? = null,
    val productId: String? = null,
    val orderId: String? = null,
    val token: String? = null
) {
    /**
     * The values that result is compared against.
     */
    companion object {
        const val RESULT_OK = "ok"
        const val RESULT_CANCEL = "cancel"
        const val RESULT_FAIL = "fail"
    }
}
