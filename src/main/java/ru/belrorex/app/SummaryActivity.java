package ru.belrorex.app;

import ru.pelsatro.documents.DocInfoFactory;

/**
 * Returns the ru.pelsatro factory, not the ru.belrorex one that DataExchangeActivity uses.
 */
public final class SummaryActivity extends ru.pelsatro.app.SummaryActivity {
    @Override
    public DocInfoFactory getDocInfoFactory() {
        return new DocInfoFactory();
    }
}
