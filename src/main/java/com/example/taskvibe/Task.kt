/*
 * One campaign task with its external link and a Double reward amount.
 */
package com.example.taskvibe

data class Task(
    val id: String,
    val title: String,
    val description: String,
    val link: String,
    val reward: Double
)
