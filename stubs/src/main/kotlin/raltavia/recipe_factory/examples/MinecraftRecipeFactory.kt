// Stand-in for the calculator host's API (raltavia.recipe_factory.examples), not the real one.
package raltavia.recipe_factory.examples

import com.fasterxml.jackson.databind.JsonNode
import org.ojalgo.scalar.RationalNumber
import org.pf4j.ExtensionPoint
import raltavia.recipe_factory.core.ItemStack
import raltavia.recipe_factory.core.Recipe

class MinecraftRecipeFactory {
    abstract class TypeParser(val type: String) : ExtensionPoint {
        abstract fun parseRecipe(id: String, recipeObject: JsonNode): Sequence<Recipe>

        open fun postLoadRecipes(recipes: Map<String, JsonNode>): Collection<Recipe> = emptyList()

        val toIngredient: (JsonNode) -> Ingredient = ::toIngredient

        fun toIngredient(node: JsonNode): Ingredient {
            val ingredient = when {
                node.isArray -> Ingredient(node.flatMap { toIngredient(it).possibilities })
                node.has("item") -> ItemIngredient(node["item"].asText(), count(node))
                node.has("tag") -> TagIngredient(node["tag"].asText(), count(node))
                node.has("fluid") -> ItemIngredient(node["fluid"].asText(), bucketFraction(node))
                node.has("fluidTag") -> TagIngredient(node["fluidTag"].asText(), bucketFraction(node))
                else -> throw IllegalArgumentException("Unknown ingredient: $node")
            }
            return node["chance"]?.let { ingredient * RationalNumber.valueOf(it.decimalValue()) } ?: ingredient
        }

        private fun count(node: JsonNode) = RationalNumber.valueOf(node.path("count").asLong(1))

        private fun bucketFraction(node: JsonNode) = RationalNumber.of(node.path("amount").asLong(1000), 1000)
    }
}

open class Ingredient(val possibilities: List<ItemStack>) {
    operator fun times(factor: RationalNumber) = Ingredient(possibilities.map { ItemStack(it.item, it.amount.multiply(factor)) })
}

class ItemIngredient(item: String, amount: RationalNumber) : Ingredient(listOf(ItemStack(item, amount)))

class TagIngredient(tag: String, amount: RationalNumber) : Ingredient(listOf(ItemStack("#$tag", amount)))

fun permutations(ingredients: List<Ingredient>): Sequence<List<ItemStack>> =
    ingredients.fold(sequenceOf(emptyList())) { chosen, ingredient ->
        chosen.flatMap { stacks -> ingredient.possibilities.asSequence().map { stacks + it } }
    }

@JvmName("permutationsOf")
fun List<Ingredient>.permutations(): Sequence<List<ItemStack>> = permutations(this)
