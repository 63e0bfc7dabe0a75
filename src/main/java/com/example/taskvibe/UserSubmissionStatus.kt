/*
 * Pairs a campaign id with one user's submission status for it.
 */
package com.example.taskvibe

data class UserSubmissionStatus(
    val campaign_id: String,
    val status: String
)
