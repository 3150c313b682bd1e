package jobs

import lists.ListNode

/** The head node of a definition's job list. */
open class JobNode : ListNode()
