// Stand-in for AndroidX AppSearch (no registry here serves it): only the members the catalog calls.
package androidx.appsearch.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SearchSpec {
    public static final int RANKING_STRATEGY_NONE = 0;
    public static final int RANKING_STRATEGY_DOCUMENT_SCORE = 1;
    public static final int RANKING_STRATEGY_CREATION_TIMESTAMP = 2;
    public static final int RANKING_STRATEGY_RELEVANCE_SCORE = 3;

    private final List<String> namespaces;
    private final int rankingStrategy;
    private final int snippetCount;
    private final int resultCountPerPage;

    SearchSpec(List<String> namespaces, int rankingStrategy, int snippetCount, int resultCountPerPage) {
        this.namespaces = Collections.unmodifiableList(namespaces);
        this.rankingStrategy = rankingStrategy;
        this.snippetCount = snippetCount;
        this.resultCountPerPage = resultCountPerPage;
    }

    public List<String> getFilterNamespaces() {
        return namespaces;
    }

    public int getRankingStrategy() {
        return rankingStrategy;
    }

    public int getSnippetCount() {
        return snippetCount;
    }

    public int getResultCountPerPage() {
        return resultCountPerPage;
    }

    public static final class Builder {
        private final List<String> namespaces = new ArrayList<>();
        private int rankingStrategy = RANKING_STRATEGY_NONE;
        private int snippetCount;
        private int resultCountPerPage = 10;

        public Builder addFilterNamespaces(String... namespaces) {
            Collections.addAll(this.namespaces, namespaces);
            return this;
        }

        public Builder setRankingStrategy(int rankingStrategy) {
            this.rankingStrategy = rankingStrategy;
            return this;
        }

        public Builder setSnippetCount(int snippetCount) {
            this.snippetCount = snippetCount;
            return this;
        }

        public Builder setResultCountPerPage(int resultCountPerPage) {
            this.resultCountPerPage = resultCountPerPage;
            return this;
        }

        public SearchSpec build() {
            return new SearchSpec(new ArrayList<>(namespaces), rankingStrategy, snippetCount, resultCountPerPage);
        }
    }
}
