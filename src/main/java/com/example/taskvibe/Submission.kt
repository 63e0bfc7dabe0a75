/*
 * One proof submission record, with its status and creation time kept as strings.
 */
package com.example.taskvibe

data class Submission(
    val id: String,
    val user_id: String,
    val campaign_id: String,
    val proof_link: String,
    val status: String,
    val created_at: String
)
