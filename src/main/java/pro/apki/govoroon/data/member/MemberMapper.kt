/*
 * Converts between Room rows and FamilyMember, turning the nullable birth date between epoch
 * milliseconds and Date and migrating avatar names on load.
 */
package pro.apki.govoroon.data.member

import pro.apki.govoroon.family2.FamilyMember
import java.util.Date

object MemberMapper {

    fun toMember(entity: MemberEntity) = FamilyMember(
            id = entity.id,
            name = entity.name,
            avatar = AvatarType.migrateAvatar(entity.avatar),
            statusId = entity.statusId,
            dateOfBirth = entity.dateOfBirth?.let { Date(it) },
            defaultAfterDelete = entity.defaultAfterDelete)

    /**
     * id is left at its default of 0, which Room's autoGenerate treats as unset and replaces with
     * a generated key on insert.
     */
    fun toEntity(member: FamilyMember) = MemberEntity(
            name = member.name,
            avatar = member.avatar,
            statusId = member.statusId,
            dateOfBirth = member.dateOfBirth?.time,
            defaultAfterDelete = member.isDefaultAfterDelete)
}
