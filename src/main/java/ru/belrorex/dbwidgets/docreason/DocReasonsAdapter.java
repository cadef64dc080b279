/*
 * Gives the document-reason adapter every document type that DocInfoFactory returns for the
 * current database, keyed by header table id in factory order; all other behaviour comes from the
 * base adapter.
 */
package ru.belrorex.dbwidgets.docreason;

import java.util.Date;
import java.util.LinkedHashMap;

import kotlin.collections.MapsKt;

import ru.drarilix.multiversion.dbobjects.Client;
import ru.drarilix.multiversion.dbobjects.Contract;
import ru.drarilix.multiversion.dbobjects.Firm;
import ru.drarilix.multiversion.documents.DocInfo;
import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.belrorex.documents.DocInfoFactory;

public final class DocReasonsAdapter extends ru.pelsatro.dbwidgets.docreason.DocReasonsAdapter {

	public DocReasonsAdapter(final DrariLixContext contextDrarilix,
							 final int amOpType, final Date currentDate,
							 final Client client, final Contract contract, final Firm firm,
							 final int selectedDocReasonId, final boolean acceptAll) {
		super(contextDrarilix, amOpType, currentDate, client, contract, firm,
				selectedDocReasonId, acceptAll);
	}

	@Override
	public final LinkedHashMap<Integer, DocInfo> prepareDocInfo(){

		// The map below is sized with Kotlin's mapCapacity, so docList.length entries fit without
		// rehashing; 16 is the floor, so an empty list still gets capacity 16.
		DocInfo[] docList = new DocInfoFactory().getAll(getContextDrarilix().dbParams);

		// порядок документов сохраняется
		LinkedHashMap<Integer, DocInfo> docMap = new LinkedHashMap<>(Math.max(MapsKt.mapCapacity(docList.length), 16));
		for (DocInfo d : docList) {
			// If two types share a header table id, the later one replaces the value but keeps the
			// first one's position, because an insertion-ordered LinkedHashMap does not reorder on
			// re-put.
			docMap.put(d.getHeaderTable().Id, d);
		}
		return docMap;
	}

}
