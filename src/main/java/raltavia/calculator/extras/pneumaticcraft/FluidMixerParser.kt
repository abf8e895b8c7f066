/*
 * Builds Recipe objects from a fluid mixer JSON entry that has two inputs, each a tag or a named
 * fluid, and optional item and fluid outputs. Each input list from permutations is paired with
 * each list from the non-null outputs. Every pair gets the id followed by @n, where n counts up as
 * the lazy sequence is read.
 */
package raltavia.calculator.extras.pneumaticcraft

import com.fasterxml.jackson.databind.JsonNode
import raltavia.recipe_factory.core.Recipe
import raltavia.recipe_factory.examples.Ingredient
import raltavia.recipe_factory.examples.ItemIngredient
import raltavia.recipe_factory.examples.MinecraftRecipeFactory
import raltavia.recipe_factory.examples.TagIngredient
import raltavia.recipe_factory.examples.permutations
import org.ojalgo.scalar.RationalNumber
import org.pf4j.Extension

@Extension
class FluidMixerParser : MinecraftRecipeFactory.TypeParser("pneumaticcraft:fluid_mixer") {
	override fun parseRecipe(id: String, recipeObject: JsonNode): Sequence<Recipe> {
		val input1Json = recipeObject["input1"]
		// Amounts become exact fractions of 1000, so 250 gives 1/4.
		val input1Fraction = RationalNumber.of(input1Json["amount"].asLong(), 1_000)
		// A "tag" key takes precedence; otherwise "fluid" names the ingredient.
		val input1: Ingredient = if (input1Json.has("tag"))
			TagIngredient(input1Json["tag"].asText(), input1Fraction)
		else
			ItemIngredient(input1Json["fluid"].asText(), input1Fraction)

		val input2Json = recipeObject["input2"]
		val input2Fraction = RationalNumber.of(input2Json["amount"].asLong(), 1_000)
		val input2: Ingredient = if (input2Json.has("tag"))
			TagIngredient(input2Json["tag"].asText(), input2Fraction)
		else ItemIngredient(input2Json["fluid"].asText(), input2Fraction)

		// A missing output gives null and is dropped by listOfNotNull below.
		val itemOutput = recipeObject.get("item_output")?.let(::toIngredient)
		val fluidOutput = recipeObject.get("fluid_output")?.let(::toIngredient)

		// Running counter that makes each generated recipe id unique
		var index = 0
		return permutations(listOf(input1, input2))
			.flatMap { inputs ->
				permutations(listOfNotNull(itemOutput, fluidOutput))
					.map { outputs -> Recipe("$id@${index++}", inputs, outputs) }
			}
	}
}
