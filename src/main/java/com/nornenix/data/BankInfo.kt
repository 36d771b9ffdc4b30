/*
 * One bank of the dropdown; bankId and iin are numbers and bankName is its label.
 */
package com.nornenix.data

class BankInfo {
    var bankId: Long = 0
    var bankName: String = ""
    var iin: Long = 0

    /** The dropdown shows and filters by this. */
    override fun toString(): String = bankName
}
