package model

// The empty entry that SharedUtils.DEFAULT_ENTRY and DEFAULT_ENTRIES share.
class Entry
