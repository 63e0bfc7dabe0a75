/*
 * Holds a user's id, name and balance returned by login.
 */
package com.example.taskvibe

data class UserData(
    val id: String, 
    val name: String, 
    val balance: Double
)
