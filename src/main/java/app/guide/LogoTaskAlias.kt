package app.guide

/** LogoCache names the disk-executor task LogoTask; PosterLoadAction names it DecodeTask. */
typealias LogoTask = DecodeTask
