package com.huawei.hms.core.aidl

import android.os.Bundle
import android.util.Log
import androidx.appsearch.app.AppSearchSchema
import com.google.android.icing.proto.SchemaTypeConfigProto
import com.huawei.location.lite.common.log.logwrite.LogWriteParam
import com.huawei.location.logic.dC
import okhttp3.RequestBody
import java.util.Objects

/**
 * AppSearch local storage's schema-proto converter, moved here out of [CodecLookup], whose app code
 * builds on its own. It stays out of the build: it reads the icing protos (see the README).
 */
object SchemaTypeConfigConverter {
    fun toAppSearchSchema(builder: SchemaTypeConfigProto.Builder): AppSearchSchema {
        val schemaBuilder = dC(builder.schemaType)
        val propertiesList = builder.propertiesList
        for (i in propertiesList.indices) {
            val proto = propertiesList[i]
            Objects.requireNonNull(proto)
            val dataType = proto.dataType.ordinal
            val config: AppSearchSchema.PropertyConfig = when (dataType) {
                1 -> {
                    val configBuilder = LogWriteParam(proto.propertyName)
                    configBuilder.setCardinality(proto.cardinality.value)
                    configBuilder.setTokenizerType(proto.stringIndexingConfig.tokenizerType.value)
                    val termMatchType = proto.stringIndexingConfig.termMatchType
                    // Map the term match type to an indexing type
                    val indexingType = when (termMatchType.ordinal) {
                        0 -> 0
                        1 -> 1
                        2 -> 2
                        else -> {
                            Log.w("AppSearchSchemaToProtoC", "Invalid indexingType: " + termMatchType.value)
                            0
                        }
                    }
                    configBuilder.setIndexingType(indexingType)
                    configBuilder.build()
                }
                2, 3, 4, 5 -> {
                    val propertyName = proto.propertyName
                    Objects.requireNonNull(propertyName)
                    val cardinality = proto.cardinality.value
                    RequestBody.Companion.checkArgumentInRange("cardinality", cardinality, 1, 3)
                    val bundle = Bundle()
                    bundle.putString("name", propertyName)
                    bundle.putInt("dataType", dataType)
                    bundle.putInt("cardinality", cardinality)
                    when (dataType) {
                        2 -> AppSearchSchema.LongPropertyConfig(bundle)
                        3 -> AppSearchSchema.DoublePropertyConfig(bundle)
                        4 -> AppSearchSchema.BooleanPropertyConfig(bundle)
                        else -> AppSearchSchema.BytesPropertyConfig(bundle)
                    }
                }
                6 -> {
                    val propertyName = proto.propertyName
                    val schemaType = proto.schemaType
                    Objects.requireNonNull(propertyName)
                    Objects.requireNonNull(schemaType)
                    val cardinality = proto.cardinality.value
                    RequestBody.Companion.checkArgumentInRange("cardinality", cardinality, 1, 3)
                    val indexNestedProperties = proto.documentIndexingConfig.indexNestedProperties
                    val bundle = Bundle()
                    bundle.putString("name", propertyName)
                    bundle.putInt("dataType", 6)
                    bundle.putInt("cardinality", cardinality)
                    bundle.putBoolean("indexNestedProperties", indexNestedProperties)
                    bundle.putString("schemaType", schemaType)
                    AppSearchSchema.DocumentPropertyConfig(bundle)
                }
                else -> throw IllegalArgumentException("Invalid dataType: " + proto.dataType)
            }
            schemaBuilder.addProperty(config)
        }
        return schemaBuilder.build()
    }
}
