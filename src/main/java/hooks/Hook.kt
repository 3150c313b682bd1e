package hooks

/** Marks an object that can be installed as a hook. */
interface Hook
