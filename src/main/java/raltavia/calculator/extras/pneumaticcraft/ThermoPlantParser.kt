/*
 * Builds Recipe objects from a thermo plant JSON entry in which the fluid input, item input, item
 * output and fluid output may each be absent. Absent parts become null and are dropped by
 * listOfNotNull. Each list that permutations yields from the present inputs is paired with each
 * list from the present outputs, numbered id@n as the lazy sequence is read.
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
class ThermoPlantParser : MinecraftRecipeFactory.TypeParser("pneumaticcraft:thermo_plant") {
	override fun parseRecipe(id: String, recipeObject: JsonNode): Sequence<Recipe> {
		val fluidInputJson = recipeObject["fluid_input"]

		// Amount over 1000, so 100 gives 1/10; null when there is no fluid input.
		val fluidInputAmount = fluidInputJson?.let { RationalNumber.of(it["amount"].asLong(), 1_000) }
		val fluidInput: Ingredient? =
			if (fluidInputJson == null) null
			else if (fluidInputJson.has("tag"))
				// The amount is non-null here: this branch runs only when fluidInputJson exists,
				// so the amount was computed.
				TagIngredient(fluidInputJson["tag"].asText(), fluidInputAmount!!)
			else ItemIngredient(fluidInputJson["fluid"].asText(), fluidInputAmount!!)

		val itemInput = recipeObject.get("item_input")?.let(::toIngredient)
		val itemOutput = recipeObject.get("item_output")?.let(::toIngredient)
		val fluidOutput = recipeObject.get("fluid_output")?.let(::toIngredient)

		// Running counter that makes each generated recipe id unique
		var index = 0
		return permutations(listOfNotNull(fluidInput, itemInput))
			.flatMap { inputs ->
				permutations(listOfNotNull(itemOutput, fluidOutput))
					.map { outputs ->
						Recipe("$id@${index++}", inputs, outputs)
					}
			}
	}
}
