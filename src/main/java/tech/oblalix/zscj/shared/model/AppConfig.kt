/*
 * Holds the app's whole configuration: module item lists, slogans, slides, publish buttons,
 * per-section tabs, a TV config and an optional user. It is parsed from JSON whose keys match
 * these property names.
 */
package tech.oblalix.zscj.shared.model

import com.google.gson.Gson

import java.io.Serializable

data class AppConfig(val gov_items: List<ModuleItem>,
                     val expedient_items: List<ModuleItem>,
                     val humanity_items: List<ModuleItem>,
                     val slogans: List<Slogan>,
                     val slides: List<Slide>,
                     val today: String,
                     val publish_buttons: List<PublishButton>,
                     val user:UserProfile?,
                     val governmentTabs: List<TabConfig>,
                     val expedientTabs: List<TabConfig>,
                     val humanityTabs: List<TabConfig>,
                     val expedientSlides: List<Slide>,
                     val humanitySlides: List<Slide>,
                     val tv: TvConfig
                     ) : Serializable {
    companion object {
        fun parse(config: String): AppConfig {
            // Gson fills fields by reflection, so a key missing from the JSON leaves a non-null
            // property null, and malformed input throws JsonSyntaxException.
            return Gson().fromJson(config, AppConfig::class.java)
        }
    }
}
