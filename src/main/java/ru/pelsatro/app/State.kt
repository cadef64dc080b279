/*
 * Immutable snapshot of an agent name, its document types, and plan, fact and unplanned counts for
 * both visits and documents. equals, hashCode and toString are written by hand because a data
 * class compares array properties by reference.
 */
package ru.pelsatro.app

data class State(
    val nameAgent: String?,
    val documents: Array<DocTypeItem>?,
    val countVisitPlan: Int?,
    val countVisitFact: Int?,
    val countVisitNotPlan: Int?,
    val countDocPlan: Int?,
    val countDocFact: Int?,
    val countDocNotPlan: Int?,
) {
    // documents are compared by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as State
        if (nameAgent != other.nameAgent) return false
        // Two null arrays count as equal; one null and one non-null array do not.
        if (documents != null) {
            if (other.documents == null) return false
            if (!documents.contentEquals(other.documents)) return false
        } else if (other.documents != null) return false
        if (countVisitPlan != other.countVisitPlan) return false
        if (countVisitFact != other.countVisitFact) return false
        if (countVisitNotPlan != other.countVisitNotPlan) return false
        if (countDocPlan != other.countDocPlan) return false
        if (countDocFact != other.countDocFact) return false
        if (countDocNotPlan != other.countDocNotPlan) return false
        return true
    }

    override fun hashCode(): Int {
        var result = nameAgent?.hashCode() ?: 0
        // Null fields add 0 to the hash. contentHashCode keeps hashCode consistent with the
        // contentEquals check in equals.
        result = 31 * result + (documents?.contentHashCode() ?: 0)
        result = 31 * result + (countVisitPlan ?: 0)
        result = 31 * result + (countVisitFact ?: 0)
        result = 31 * result + (countVisitNotPlan ?: 0)
        result = 31 * result + (countDocPlan ?: 0)
        result = 31 * result + (countDocFact ?: 0)
        result = 31 * result + (countDocNotPlan ?: 0)
        return result
    }

    override fun toString(): String =
        "State(nameAgent=$nameAgent, documents=${documents.contentToString()}" +
            ", countVisitPlan=$countVisitPlan, countVisitFact=$countVisitFact" +
            ", countVisitNotPlan=$countVisitNotPlan, countDocPlan=$countDocPlan" +
            ", countDocFact=$countDocFact, countDocNotPlan=$countDocNotPlan)"
}
