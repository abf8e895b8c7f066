/*
 * Checks the recipe-type parsers that PF4J finds as MinecraftRecipeFactory.TypeParser extensions.
 * Each test hands a parser a small JSON recipe and compares the Recipe list it returns with one
 * built by hand. The parse helper picks the parser from the JSON "type" field, and the stack and
 * recipe helpers build the expected values, so every case shares the id "test:recipe" and uses
 * exact rational amounts. Fluid amounts are read as thousandths, so 500 becomes 1/2. The last test
 * instead passes a whole map of recipes to postLoadRecipes, which derives new recipes from the
 * others.
 */
package raltavia.calculator.extras

import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.ojalgo.scalar.RationalNumber
import org.pf4j.DefaultPluginManager
import raltavia.recipe_factory.core.ItemStack
import raltavia.recipe_factory.core.Recipe
import raltavia.recipe_factory.examples.MinecraftRecipeFactory

class ParsersTest {
    /**
     * Keyed by each parser's type string; if two parsers shared a type, associateBy would keep
     * only the last one found.
     */
    private val parsers = DefaultPluginManager().getExtensions(MinecraftRecipeFactory.TypeParser::class.java).associateBy { it.type }

    /**
     * getValue throws if no parser has the JSON type, so an unregistered type fails the test;
     * toList drains the returned sequence so the recipes can be compared with assertEquals.
     */
    private fun parse(json: String) =
        ObjectMapper().readTree(json).let { parsers.getValue(it["type"].asText()).parseRecipe("test:recipe", it).toList() }

    /**
     * The amount is the exact fraction amount/per, so stack("a:water", 1, 2) is half a unit; with
     * per left at 1 it is a whole count.
     */
    private fun stack(item: String, amount: Long, per: Long = 1) = ItemStack(item, RationalNumber.of(amount, per))

    private fun recipe(inputs: List<ItemStack>, outputs: List<ItemStack>, index: Int = 0) = Recipe("test:recipe@$index", inputs, outputs)

    @Test
    fun `create parsers are registered and give a recipe per ingredient choice`() {
        val createTypes = listOf("crushing", "cutting", "deploying", "haunting", "item_application", "milling", "pressing",
            "sandpaper_polishing", "splashing").map { "create:$it" } + "create_so:sanding"
        // 19 is the ten create types listed above plus the nine other types these tests use: one
        // hexerei, five minestuck counting recipe_grist_cost, and three pneumaticcraft.
        assertEquals(19, parsers.size)
        // startsWith("create") also matches create_so:sanding, so the set must hold exactly those
        // ten keys.
        assertEquals(createTypes.toSet(), parsers.keys.filter { it.startsWith("create") }.toSet())

        // The single ingredient is an array of two choices, so two recipes come out; the flour
        // count of 2 times the chance of 0.5 gives 1 flour in each.
        val recipes = parse("""{"type": "create:milling", "ingredients": [[{"item": "a:wheat"}, {"item": "a:rye"}]],
            "results": [{"item": "a:flour", "count": 2, "chance": 0.5}]}""")

        assertEquals(listOf(recipe(listOf(stack("a:wheat", 1)), listOf(stack("a:flour", 1))),
            recipe(listOf(stack("a:rye", 1)), listOf(stack("a:flour", 1)), 1)), recipes)
    }

    @Test
    fun `hexerei mixing cauldron scales its liquids by the levels consumed`() {
        // Neither liquid has an amount; with 500 levels consumed, both the water in and the tallow
        // out are expected at 1/2, listed after the item stacks.
        val recipes = parse("""{"type": "hexerei:mixingcauldron", "liquid": {"fluid": "a:water"}, "liquidOutput": {"fluid": "a:tallow"},
            "fluidLevelsConsumed": 500, "ingredients": [{"item": "a:bone"}], "output": {"item": "a:candle"}}""")

        assertEquals(listOf(recipe(listOf(stack("a:bone", 1), stack("a:water", 1, 2)), listOf(stack("a:candle", 1), stack("a:tallow", 1, 2)))), recipes)
    }

    @Test
    fun `minestuck combination names its inputs, mode and output`() {
        val recipes = parse("""{"type": "minestuck:combination", "input1": {"item": "a:x"}, "input2": {"item": "a:y"}, "mode": "and",
            "output": {"item": "a:z"}}""")

        // The combination id carries the mode and the stack lists in their data-class toString
        // form, so the expectation builds them with the same stack helper instead of writing the
        // text out.
        assertEquals(listOf("test:recipe@0 (and) ${listOf(stack("a:x", 1), stack("a:y", 1))} -> ${stack("a:z", 1)}"), recipes.map { it.id })
    }

    @Test
    fun `minestuck grist cost turns grist into the item`() {
        val recipes = parse("""{"type": "minestuck:grist_cost", "ingredient": {"item": "a:stone"}, "grist_cost": {"minestuck:build": 2}}""")

        // Each grist entry becomes an input with its amount, here 2 of minestuck:build, and the
        // costed item is the single output with amount 1.
        assertEquals(listOf(recipe(listOf(stack("minestuck:build", 2)), listOf(stack("a:stone", 1)))), recipes)
    }

    @Test
    fun `minestuck irradiating gives one result`() {
        // The result here is a bare item string, not an object, and still yields one item.
        val recipes = parse("""{"type": "minestuck:irradiating", "ingredient": {"item": "a:cookie"}, "result": "a:burnt"}""")

        assertEquals(listOf(recipe(listOf(stack("a:cookie", 1)), listOf(stack("a:burnt", 1)))), recipes)
    }

    @Test
    fun `minestuck non mirrored merges repeated keys and skips spaces`() {
        val recipes = parse("""{"type": "minestuck:non_mirrored", "pattern": ["# #", "#X#"],
            "key": {"#": {"item": "a:plank"}, "X": {"item": "a:iron"}}, "result": {"item": "a:frame", "count": 2}}""")

        // The pattern holds four '#' and one 'X'; spaces add nothing, the four planks merge into
        // one stack of 4, and the result count of 2 carries through.
        assertEquals(listOf(recipe(listOf(stack("a:plank", 4), stack("a:iron", 1)), listOf(stack("a:frame", 2)))), recipes)
    }

    @Test
    fun `pneumaticcraft fluid mixer reads fluid and tag inputs in buckets`() {
        val recipes = parse("""{"type": "pneumaticcraft:fluid_mixer", "input1": {"fluid": "a:oil", "amount": 500},
            "input2": {"tag": "forge:water", "amount": 250}, "fluid_output": {"fluid": "a:mix", "amount": 750}}""")

        // 500, 250 and 750 thousandths give 1/2, 1/4 and 3/4; the tag input keeps its name with a
        // '#' prefix.
        assertEquals(listOf(recipe(listOf(stack("a:oil", 1, 2), stack("#forge:water", 1, 4)), listOf(stack("a:mix", 3, 4)))), recipes)
    }

    @Test
    fun `pneumaticcraft refinery splits its input into every result`() {
        val recipes = parse("""{"type": "pneumaticcraft:refinery", "input": {"fluid": "a:oil", "amount": 10},
            "results": [{"fluid": "a:diesel", "amount": 4}, {"fluid": "a:kerosene", "amount": 6}]}""")

        // Each amount is divided by 1000 and reduced on its own (10 gives 1/100, 4 gives 1/250, 6
        // gives 3/500), and all results stay in one recipe.
        assertEquals(listOf(recipe(listOf(stack("a:oil", 1, 100)), listOf(stack("a:diesel", 1, 250), stack("a:kerosene", 3, 500)))), recipes)
    }

    @Test
    fun `pneumaticcraft thermo plant takes its fluid input only when given`() {
        val withFluid = parse("""{"type": "pneumaticcraft:thermo_plant", "fluid_input": {"fluid": "a:lpg", "amount": 100},
            "item_input": {"item": "a:coal"}, "item_output": {"item": "a:plastic"}}""")
        val withoutFluid = parse("""{"type": "pneumaticcraft:thermo_plant", "item_input": {"tag": "forge:sand"},
            "fluid_output": {"fluid": "a:glass", "amount": 1000}}""")

        // The fluid input of 100 gives 1/10 and comes before the item input.
        assertEquals(listOf(recipe(listOf(stack("a:lpg", 1, 10), stack("a:coal", 1)), listOf(stack("a:plastic", 1)))), withFluid)
        // With no fluid_input only the tag input remains, and the fluid output of 1000 gives
        // exactly 1.
        assertEquals(listOf(recipe(listOf(stack("#forge:sand", 1)), listOf(stack("a:glass", 1)))), withoutFluid)
    }

    @Test
    fun `minestuck recipe grist cost derives costs from the recipes that make an item`() {
        // Keys act as recipe ids; "test:enable" holds only the recipe_grist_cost type, and the
        // grist_cost entries give planks a cost of 2 build and chair a cost of 9.
        val recipes = ObjectMapper().readTree("""{
            "test:enable": {"type": "minestuck:recipe_grist_cost"},
            "test:planks_cost": {"type": "minestuck:grist_cost", "ingredient": {"item": "a:planks"}, "grist_cost": {"build": 2}},
            "test:chair_cost": {"type": "minestuck:grist_cost", "ingredient": {"item": "a:chair"}, "grist_cost": {"build": 9}},
            "test:slab": {"type": "minecraft:crafting_shaped", "pattern": ["# #"], "key": {"#": {"item": "a:planks"}}, "result": {"item": "a:slab", "count": 3}},
            "test:button": {"type": "minecraft:crafting_shapeless", "ingredients": [{"item": "a:planks"}], "result": {"item": "a:button"}},
            "test:chair": {"type": "minecraft:crafting_shapeless", "ingredients": [{"item": "a:planks"}], "result": {"item": "a:chair"}},
            "test:glass": {"type": "minecraft:smelting", "ingredient": {"item": "a:sand"}, "result": "a:glass"}
        }""").fields().asSequence().associate { it.key to it.value }

        // postLoadRecipes gets the whole id-to-JSON map rather than one recipe, so it can look up
        // costs across recipes.
        val derived = parsers.getValue("minestuck:recipe_grist_cost").postLoadRecipes(recipes)

        // The slab uses two planks, so it costs 2 × 2 = 4 build for all three slabs together, and
        // the button costs 2 for its one plank. The chair, which has its own grist cost, and the
        // glass, whose sand has no cost, yield no derived recipe.
        assertEquals(listOf(Recipe("test:slab@0", listOf(stack("build", 4)), listOf(stack("a:slab", 3))),
            Recipe("test:button@0", listOf(stack("build", 2)), listOf(stack("a:button", 1)))), derived)
    }
}
