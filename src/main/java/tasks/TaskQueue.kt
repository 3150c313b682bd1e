package tasks

class TaskQueue(val name: String)
