/*
 * Immutable record of one city's codes, name and agent fields; as a data class, equality, hashing
 * and copy cover all eight properties.
 */
package com.melroto.nongjilianmeng.model

data class CityBean(val agentamount: Int,
                    val agentexpireddate: String,
                    val agentvaliddate: String,
                    val boroagentrate: Int,
                    val cityCode: String,
                    val cityName: String,
                    val cityagentcode: String,
                    val provCode: String)
