/*
 * Turns a "hexerei:mixingcauldron" JSON recipe into a sequence of recipes. The liquid input and
 * liquid output are scaled by the consumed fluid amount, and the solid ingredients plus the liquid
 * form the input side. Each input list yielded by permutations is then paired with each output
 * list yielded from the item and liquid outputs.
 */
package raltavia.calculator.extras.hexerei

import com.fasterxml.jackson.databind.JsonNode
import raltavia.recipe_factory.core.Recipe
import raltavia.recipe_factory.examples.MinecraftRecipeFactory
import raltavia.recipe_factory.examples.permutations
import mu.KLogger
import mu.KotlinLogging
import org.ojalgo.scalar.RationalNumber
import org.pf4j.Extension

@Extension
class MixingCauldronParser : MinecraftRecipeFactory.TypeParser("hexerei:mixingcauldron") {
    private val logger: KLogger = KotlinLogging.logger {}

    override fun parseRecipe(id: String, recipeObject: JsonNode): Sequence<Recipe> {
        // Fluid levels are read as thousandths, so a value of 250 gives the exact rational 1/4.
        val fluidLevelsConsumed = RationalNumber.of(recipeObject["fluidLevelsConsumed"].asLong(), 1000L)

        val liquid = toIngredient(recipeObject["liquid"]) * fluidLevelsConsumed

        val ingredients = recipeObject["ingredients"].map(toIngredient)

        val output = toIngredient(recipeObject["output"])
        val liquidOutput = toIngredient(recipeObject["liquidOutput"]) * fluidLevelsConsumed

        // A single counter is shared by both nested loops, so ids run @0, @1, @2 and so on across
        // the whole result in the order the recipes are produced.
        var index = 0
        return permutations(ingredients + liquid).flatMap { ins ->
            permutations(listOf(output, liquidOutput)).map { outs ->
                Recipe(
                        "$id@${index++}",
                        ins,
                        outs)
            }
        }
    }
}
