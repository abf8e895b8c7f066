// Stand-in for the calculator host's API (raltavia.recipe_factory.core), not the real one.
package raltavia.recipe_factory.core

import org.ojalgo.scalar.RationalNumber

data class ItemStack(val item: String, val amount: RationalNumber) {
    constructor(item: String, amount: Int) : this(item, RationalNumber.valueOf(amount.toLong()))
}

data class Recipe(val id: String, val inputs: List<ItemStack>, val outputs: List<ItemStack>)

fun List<ItemStack>.mergeStacks(): List<ItemStack> =
    groupBy { it.item }.map { (item, stacks) -> ItemStack(item, stacks.map { it.amount }.reduce(RationalNumber::add)) }
