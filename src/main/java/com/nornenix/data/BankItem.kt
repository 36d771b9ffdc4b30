/*
 * One of the agent's banks, listed by name in BankListAdapter.
 */
package com.nornenix.data

class BankItem {
    var bankId: Int = 0
    var bankName: String = ""
}
