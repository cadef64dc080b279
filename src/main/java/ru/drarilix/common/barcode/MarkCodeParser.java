package ru.drarilix.common.barcode;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

public abstract class MarkCodeParser {

	public static final Regex reValidChars = new Regex("");
	public static final Regex reLabelGs1Datamatrix = new Regex("");

	public static final Regex reLabelTobacco = new Regex("");
	public static final Regex reLabelFur = new Regex("");

	// The kinds of mark code; a register sends each in its own form (ShtrihM dispatches on the ordinal):
	// a GS1 DataMatrix or tobacco code as GTIN and serial number, a fur label as it is, any other code raw.
	public enum MarkCodeType { GS1_DATAMATRIX, FUR, OTHER }

	// A code with characters outside reValidChars is OTHER; a GS1 DataMatrix or tobacco code gives
	// GTIN (group 1) and serial number (group 2) from its pattern.
	public static MarkCodeInfo parseMarkCode(String markCode) {
		if (reValidChars.matches(markCode)) {
			for (Regex re : new Regex[] { reLabelGs1Datamatrix, reLabelTobacco }) {
				MatchResult m = re.matchEntire(markCode);
				if (m != null && m.getGroupValues().size() > 2) {
					return new MarkCodeInfo(markCode, m.getGroupValues().get(1), m.getGroupValues().get(2), MarkCodeType.GS1_DATAMATRIX);
				}
			}
			if (reLabelFur.matches(markCode)) {
				return new MarkCodeInfo(markCode, null, null, MarkCodeType.FUR);
			}
		}
		return new MarkCodeInfo(markCode, null, null, MarkCodeType.OTHER);
	}
}
