/*
 * Parser for the create:cutting recipe type, marked as a pf4j extension and delegating all parsing
 * to createItemRecipe.
 */
package raltavia.calculator.extras.create

import com.fasterxml.jackson.databind.JsonNode
import kotlin.sequences.Sequence
import raltavia.recipe_factory.core.Recipe
import raltavia.recipe_factory.examples.MinecraftRecipeFactory
import org.pf4j.Extension

@Extension
class CuttingParser : MinecraftRecipeFactory.TypeParser(type = "create:cutting") {
    override fun parseRecipe(id: String, recipeObject: JsonNode): Sequence<Recipe> = createItemRecipe(recipeObject, id)
}
