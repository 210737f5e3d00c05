/*
 * Holds a categories response whose result maps each key to a list of strings.
 */
package com.evrodex.tvguideengine.data.netmodel

data class CategoriesResponseModel(
    var result: HashMap<String,List<String>>)
