package ru.drarilix.common.barcode

import ru.drarilix.common.barcode.MarkCodeParser.MarkCodeType

// The result of MarkCodeParser.parseMarkCode (moved out of print's TestPageItemLibrary, where the
// merged holder's classId 6 held it).
class MarkCodeInfo(val markCode: String, val gtin: String?, val serialNumber: String?, val markCodeType: MarkCodeType) {
    override fun toString(): String {
        var printerType = gtin
        if (printerType != null) {
            val value = serialNumber
            if (value != null) {
                // With both set, the result is the GTIN and serial number joined by a space,
                // for example "A B". Without a GTIN, the mark code is returned.
                return "$printerType $value"
            }
        }

        if (printerType == null) printerType = markCode

        return printerType
    }
}
