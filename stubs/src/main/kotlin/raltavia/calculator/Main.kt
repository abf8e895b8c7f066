// Stand-in for the calculator host, not the real one: loads the plug-in jar through PF4J and feeds it a datapack's recipes.
package raltavia.calculator

import com.fasterxml.jackson.databind.ObjectMapper
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.invariantSeparatorsPathString
import org.pf4j.DefaultPluginManager
import raltavia.recipe_factory.examples.MinecraftRecipeFactory

fun main(args: Array<String>) {
    val pluginManager = DefaultPluginManager()
    pluginManager.loadPlugin(Path.of(args[0]))
    pluginManager.startPlugins()
    val parsers = pluginManager.getExtensions(MinecraftRecipeFactory.TypeParser::class.java).associateBy { it.type }

    val data = Path.of(args[1])
    val mapper = ObjectMapper()
    val recipes = Files.walk(data).use { paths -> paths.sorted().toList() }
        .map { data.relativize(it) }
        .filter { it.nameCount > 2 && it.getName(1).toString() == "recipes" && it.extension == "json" }
        .associate { "${it.getName(0)}:${it.subpath(2, it.nameCount).invariantSeparatorsPathString.removeSuffix(".json")}" to mapper.readTree(data.resolve(it).toFile()) }

    val skipped = mutableListOf<String>()
    for ((id, recipe) in recipes) {
        val type = recipe.path("type").asText()
        parsers[type]?.parseRecipe(id, recipe)?.forEach(::println) ?: skipped.add(type)
    }
    for (type in recipes.values.map { it.path("type").asText() }.distinct()) {
        parsers[type]?.postLoadRecipes(recipes)?.forEach(::println)
    }
    println("Skipped ${skipped.size} recipes of types without a parser: ${skipped.distinct().joinToString()}")
}
