package measure

// One side of a target size: a pixel count or undefined (sizing.Dimensions.UNDEFINED).
interface Dimension
