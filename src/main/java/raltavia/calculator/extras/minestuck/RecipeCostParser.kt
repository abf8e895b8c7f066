/*
 * Derives grist-cost recipes for Minestuck. Its parseRecipe yields nothing; all output comes from
 * postLoadRecipes, which sees every loaded recipe JSON at once. That method first maps items to
 * grist costs from minestuck:grist_cost entries. It then turns each known vanilla recipe type into
 * recipes that consume grist instead of the original ingredients.
 */
package raltavia.calculator.extras.minestuck

import com.fasterxml.jackson.databind.JsonNode
import raltavia.recipe_factory.core.ItemStack
import raltavia.recipe_factory.core.Recipe
import raltavia.recipe_factory.core.mergeStacks
import raltavia.recipe_factory.examples.MinecraftRecipeFactory
import raltavia.recipe_factory.examples.permutations
import mu.KotlinLogging
import org.ojalgo.scalar.RationalNumber
import org.pf4j.Extension

@Extension
class RecipeCostParser : MinecraftRecipeFactory.TypeParser("minestuck:recipe_grist_cost") {
    override fun parseRecipe(id: String, recipeObject: JsonNode): Sequence<Recipe> {
        // No per-recipe output, because grist costs from other recipes must be known before any
        // cost recipe can be built.
        return emptySequence()
    }

    override fun postLoadRecipes(recipes: Map<String, JsonNode>): Collection<Recipe> {
        val gristCosts: MutableMap<String, Map<String, Int>> = mutableMapOf()
        val gristRecipes = recipes.values.filter { recipe -> recipe["type"].asText() == "minestuck:grist_cost" }
        for (recipe in gristRecipes) {
            val cost = recipe["grist_cost"].fields().asSequence().associate { (grist, amount) -> grist to amount.asInt() }
            for (item in toIngredient(recipe["ingredient"]).possibilities) {
                // If several grist_cost entries cover the same item, the last one iterated
                // replaces the earlier ones.
                gristCosts[item.item] = cost
            }
        }

        // Result ids come from result.item for crafting and smithing types, and from result as
        // plain text for the cooking and stonecutting types.
        val craftableItems = recipes.values.mapNotNull { recipe ->
            when (recipe["type"].asText()) {
                CRAFTING_SHAPED -> recipe["result"]["item"].asText()
                CRAFTING_SHAPELESS -> recipe["result"]["item"].asText()
                SMELTING -> recipe["result"].asText()
                SMOKING -> recipe["result"].asText()
                STONECUTTING -> recipe["result"].asText()
                SMITHING -> recipe["result"]["item"].asText()
                BLASTING -> recipe["result"].asText()
                else -> null
            }
        }

        logger.info { craftableItems }

        return recipes.flatMap { (id, recipe) ->
            val ingredients = when (recipe["type"].asText()) {
                // Pattern ["AA", " B"] gives three ingredients: key A, key A and key B.
                CRAFTING_SHAPED -> recipe["pattern"].flatMap { it.asText().toList() }.filter { it != ' ' }
                    .map { toIngredient(recipe["key"][it.toString()]) }
                CRAFTING_SHAPELESS -> recipe["ingredients"].map(toIngredient)
                SMELTING, SMOKING, BLASTING, STONECUTTING -> listOf(toIngredient(recipe["ingredient"]))
                SMITHING -> listOf(recipe["base"], recipe["addition"]).map(toIngredient)
                else -> return@flatMap emptyList()
            }
            // The result is either an object with item and optional count, or a plain string with
            // a top-level count; the count defaults to 1.
            val result = (recipe["result"]["item"] ?: recipe["result"]).asText()
            val count = (recipe["result"]["count"] ?: recipe["count"])?.asInt() ?: 1
            // No cost recipe is produced for an item that already has a grist cost of its own.
            if (result in gristCosts) return@flatMap emptyList()

            // Only combinations in which every item has a known cost are kept, and the index
            // counts only the kept ones.
            permutations(ingredients).filter { stacks -> stacks.all { it.item in gristCosts } }.mapIndexed { index, stacks ->
                val grists = stacks.flatMap { stack ->
                    gristCosts.getValue(stack.item).map { (grist, amount) -> ItemStack(grist, stack.amount.multiply(RationalNumber.valueOf(amount.toLong()))) }
                }
                // Each stack's amount is multiplied by each of its grist amounts: 2 of an item
                // costing build 4 give build 8. mergeStacks then combines equal grists across the
                // stacks.
                Recipe("$id@$index", grists.mergeStacks(), listOf(ItemStack(result, count)))
            }.toList()
        }
    }

    companion object {
        private val logger = KotlinLogging.logger { }

        /**
         * These ids are compared with each recipe's type field to choose how its ingredients and
         * result are read.
         */
        private const val CRAFTING_SHAPED: String = "minecraft:crafting_shaped"
        private const val CRAFTING_SHAPELESS: String = "minecraft:crafting_shapeless"
        private const val SMELTING: String = "minecraft:smelting"
        private const val SMOKING: String = "minecraft:smoking"
        private const val STONECUTTING: String = "minecraft:stonecutting"
        private const val SMITHING: String = "minecraft:smithing"
        private const val BLASTING: String = "minecraft:blasting"

    }
}
