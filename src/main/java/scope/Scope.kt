package scope

/** The scope a guarded load belongs to. */
interface Scope
