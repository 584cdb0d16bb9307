/*
 * Room converters that store CameraType as its enum name and read it back with valueOf.
 */
package org.dralera.data.local

import androidx.room.TypeConverter
import org.dralera.domain.model.CameraType

class Converters {
    @TypeConverter fun type(value: String) = CameraType.valueOf(value)
    @TypeConverter fun string(value: CameraType) = value.name
}
