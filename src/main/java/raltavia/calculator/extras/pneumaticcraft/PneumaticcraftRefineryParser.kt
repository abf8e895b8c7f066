/*
 * Builds Recipe objects from a refinery JSON entry with one input, a tag or a named fluid, and a
 * list of results. For each list that permutations yields from the results, each entry of the
 * input's possibilities becomes its own single-input recipe, numbered id@n. Each recipe is logged
 * at info level as the sequence is read.
 */
package raltavia.calculator.extras.pneumaticcraft

import com.fasterxml.jackson.databind.JsonNode
import raltavia.recipe_factory.core.Recipe
import raltavia.recipe_factory.examples.Ingredient
import raltavia.recipe_factory.examples.ItemIngredient
import raltavia.recipe_factory.examples.MinecraftRecipeFactory
import raltavia.recipe_factory.examples.TagIngredient
import raltavia.recipe_factory.examples.permutations
import mu.KotlinLogging
import org.ojalgo.scalar.RationalNumber
import org.pf4j.Extension

@Extension
class PneumaticcraftRefineryParser : MinecraftRecipeFactory.TypeParser("pneumaticcraft:refinery") {
	val logger = KotlinLogging.logger { }

	override fun parseRecipe(id: String, recipeObject: JsonNode): Sequence<Recipe> {
		val inputJson = recipeObject["input"]
		// An amount of 500 becomes the exact fraction 1/2.
		val inputAmount = RationalNumber.of(inputJson["amount"].asLong(), 1000)
		val input: Ingredient =
			if (inputJson.has("tag")) TagIngredient(inputJson["tag"].asText(), inputAmount)
			else ItemIngredient(inputJson["fluid"].asText(), inputAmount)

		val outputs = recipeObject["results"]
			.map(toIngredient)

		// Running counter that makes each generated recipe id unique
		var index = 0
		return permutations(outputs)
			.flatMap { outs -> input.possibilities.map { Recipe("$id@${index++}", listOf(it), outs) } }
			.onEach { logger.info { it } }
	}
}
