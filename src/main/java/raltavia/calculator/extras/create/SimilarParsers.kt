/*
 * Shared helper for the item-processing parsers: it converts each entry of the ingredients and
 * results arrays with toIngredient, then crosses every ingredient permutation with every result
 * permutation.
 */
package raltavia.calculator.extras.create

import com.fasterxml.jackson.databind.JsonNode
import kotlin.sequences.Sequence
import raltavia.recipe_factory.core.Recipe
import raltavia.recipe_factory.examples.MinecraftRecipeFactory
import raltavia.recipe_factory.examples.permutations

fun MinecraftRecipeFactory.TypeParser.createItemRecipe(recipeObject: JsonNode, id: String): Sequence<Recipe> {
    val ingredients = recipeObject.get("ingredients").map { toIngredient(it) }
    val results = recipeObject.get("results").map { toIngredient(it) }

    // Each input/output combination becomes its own recipe, numbered in generation order
    var index = 0

    // Ids are assigned lazily, as the sequence is consumed. If the ingredients yield 2
    // permutations and the results yield 3, the ids run from id@0 to id@5.
    return ingredients.permutations()
        .flatMap {
            results.permutations()
                .map { outputs -> Recipe(id = "$id@${index++}", inputs = it, outputs = outputs) }
        }
}
