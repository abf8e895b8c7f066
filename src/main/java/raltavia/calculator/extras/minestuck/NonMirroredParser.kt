/*
 * Turns a minestuck:non_mirrored crafting JSON into recipes. Each pattern character is looked up
 * in the key and spaces are skipped. Each combination that permutations yields over those
 * ingredients becomes one Recipe, with its input stacks merged and the first possibility of the
 * result ingredient as the single output.
 */
package raltavia.calculator.extras.minestuck

import com.fasterxml.jackson.databind.JsonNode
import raltavia.recipe_factory.core.ItemStack
import raltavia.recipe_factory.core.Recipe
import raltavia.recipe_factory.core.mergeStacks
import raltavia.recipe_factory.examples.Ingredient
import raltavia.recipe_factory.examples.MinecraftRecipeFactory
import raltavia.recipe_factory.examples.permutations
import org.pf4j.Extension

@Extension
class NonMirroredParser : MinecraftRecipeFactory.TypeParser("minestuck:non_mirrored") {
    override fun parseRecipe(id: String, recipeObject: JsonNode): Sequence<Recipe> {
        val key: Map<Char, Ingredient> =
            recipeObject.get("key").fields().asSequence().associate { (k, ingredient) -> k[0] to toIngredient(ingredient) }
        val pattern: List<String> = recipeObject.get("pattern").map { it.asText() }
        val result: ItemStack = toIngredient(recipeObject.get("result")).possibilities[0]

        // Rows are flattened left to right, top to bottom; a character that is absent from the key
        // also yields null and is dropped, like a space.
        val ingredients = pattern.flatMap { it.toList() }.mapNotNull { if (it == ' ') null else key[it] }

        // The index suffix keeps the ids of recipes from the same JSON distinct, such as id@0 and
        // id@1.
        return permutations(ingredients).mapIndexed { index, it ->
            Recipe("$id@$index", it.mergeStacks(), listOf(result))
        }
    }
}
