/*
 * Expands a "minestuck:combination" JSON recipe into one marker recipe for each pairing of an
 * input list from permutations of the two inputs with each possible output stack. The mode and all
 * items are carried only in the recipe id.
 */
package raltavia.calculator.extras.minestuck

import com.fasterxml.jackson.databind.JsonNode
import raltavia.recipe_factory.core.Recipe
import raltavia.recipe_factory.examples.MinecraftRecipeFactory
import raltavia.recipe_factory.examples.permutations
import org.pf4j.Extension

@Extension
class CombinationParser : MinecraftRecipeFactory.TypeParser("minestuck:combination") {
    override fun parseRecipe(id: String, recipeObject: JsonNode): Sequence<Recipe> {
        val input1 = toIngredient(recipeObject["input1"])
        val input2 = toIngredient(recipeObject["input2"])
        val mode = recipeObject["mode"].asText()
        val output = toIngredient(recipeObject["output"])

        var index = 0

        // Both item lists are left empty, so these recipes record the combination without linking
        // any inputs to outputs.
        return permutations(listOf(input1, input2)).flatMap { input ->
            output.possibilities.map { stack ->
                Recipe("$id@${index++} ($mode) $input -> $stack", emptyList(), emptyList())
            }
        }
    }
}
