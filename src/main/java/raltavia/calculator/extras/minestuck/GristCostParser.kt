/*
 * Builds one recipe per possible stack of the "minestuck:grist_cost" ingredient, with that stack
 * as the single output and the grist costs as the inputs.
 */
package raltavia.calculator.extras.minestuck

import com.fasterxml.jackson.databind.JsonNode
import raltavia.recipe_factory.core.ItemStack
import raltavia.recipe_factory.core.Recipe
import raltavia.recipe_factory.examples.MinecraftRecipeFactory
import org.pf4j.Extension

@Extension
class GristCostParser : MinecraftRecipeFactory.TypeParser("minestuck:grist_cost") {
    override fun parseRecipe(id: String, recipeObject: JsonNode): Sequence<Recipe> {
        val result = toIngredient(recipeObject["ingredient"])

        return result.possibilities.asSequence().mapIndexed { index, stack ->
            val grists = recipeObject["grist_cost"].fields().asSequence().map { ItemStack(it.key, it.value.asInt()) }.toList()

            Recipe("$id@$index", grists, listOf(stack))
        }
    }
}
