/*
 * Describes one withdrawal request with its amount, pix key, status and creation time.
 */
package com.example.taskvibe

data class WithdrawRecord(
    val amount: Double,
    val pix_key: String,
    val status: String,
    val created_at: String
)
