/*
 * Maps each possible stack of a "minestuck:irradiating" ingredient to its own recipe. That stack
 * is the single input, and the result item is the single output.
 */
package raltavia.calculator.extras.minestuck

import com.fasterxml.jackson.databind.JsonNode
import raltavia.recipe_factory.core.ItemStack
import raltavia.recipe_factory.core.Recipe
import raltavia.recipe_factory.examples.MinecraftRecipeFactory
import org.pf4j.Extension

@Extension
class IrradiatingParser : MinecraftRecipeFactory.TypeParser("minestuck:irradiating") {
    override fun parseRecipe(id: String, recipeObject: JsonNode): Sequence<Recipe> {
        val ingredient = toIngredient(recipeObject["ingredient"])

        // The result is read as a plain item name rather than through toIngredient, so each output
        // stack has an amount of 1.
        val result = recipeObject["result"].asText()

        return ingredient.possibilities.asSequence().mapIndexed { index, stack ->
            Recipe(
                    "$id@$index",
                    listOf(stack),
                    listOf(ItemStack(result, 1))
            )
        }
    }
}
