package functions

typealias Action = (Any?) -> Unit
